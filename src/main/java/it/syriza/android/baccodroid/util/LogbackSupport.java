/*
 * Replaces whatever Logback configuration the SLF4J factory holds with one file appender on the
 * root logger. Each event is written as a semicolon-separated line with date, time, thread, level,
 * logger and message.
 */
package it.syriza.android.baccodroid.util;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import it.syriza.android.baccodroid.shared.DevicePreferencies;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.LoggerFactory;

public class LogbackSupport {

    public static void configureLogback() {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // reset removes earlier appenders and settings, so afterwards the root logger writes only
        // through the file appender added below.
        loggerContext.reset();

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(loggerContext);
        encoder.setPattern("%d{dd/MM/yyyy; HH:mm:ss.SSS}; [%thread]; %-5level; %logger{36}; %msg%n");
        // Logback components do nothing until start is called, so both the encoder and the
        // appender are started before use.
        encoder.start();

        FileAppender<ILoggingEvent> fileAppender = new FileAppender<ILoggingEvent>();
        fileAppender.setContext(loggerContext);

        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = sdfDate.format(new Date());
        // The file name is bd-, then the yyyy-MM-dd date at configuration time, then .log.txt, so
        // the day is fixed when this runs.
        String logFileName = String.format("bd-%s.log.txt", strDate);
        File fileLogDirectory = new File(DevicePreferencies.LogDirectory);
        File logFile = new File(fileLogDirectory, logFileName);
        fileAppender.setFile(logFile.getAbsolutePath());
        fileAppender.setEncoder(encoder);
        fileAppender.start();

        Logger logbackLogger = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        logbackLogger.addAppender(fileAppender);
    }
}
