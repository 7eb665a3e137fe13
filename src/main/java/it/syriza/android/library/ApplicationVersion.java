/*
 * Holds a four-part version number (Major.Minor.Build.Revision), with each part defaulting to 0.
 * It is built from integers or a dotted string and printed back in dotted form with all four
 * parts.
 */
package it.syriza.android.library;

public class ApplicationVersion {
    // ==== Variabili membro ====
    private int Major=0;
    private int Minor=0;
    private int Build=0;
    private int Revision=0;

    // ==== Costruttori ====
    public ApplicationVersion() { }

    public ApplicationVersion(int major, int minor) {
        setMajor(major);
        setMinor(minor);
    }

    /**
     * Splits on literal dots and fills the parts left to right, ignoring any beyond the fourth:
     * "2.5" gives 2.5.0.0. Each part goes through Integer.parseInt, so a non-numeric part throws
     * NumberFormatException. Splitting "" yields one empty item, so the empty string throws as
     * well.
     */
    public ApplicationVersion(String itemsVersion) {
        String[] items = itemsVersion.split("\\.");

        if (items.length>=1) {
            setMajor(Integer.parseInt(items[0]));
            if (items.length>=2) {
                setMinor(Integer.parseInt(items[1]));
                if (items.length>=3) {
                    setBuild(Integer.parseInt(items[2]));
                    if (items.length>=4) {
                        setRevision(Integer.parseInt(items[3]));
                    }
                }
            }
        }
    }

    public ApplicationVersion(int major, int minor, int build) {
        this(major, minor);
        setBuild(build);
    }

    public ApplicationVersion(int major, int minor, int build, int revision) {
        this(major, minor, build);
        setRevision(revision);
    }

    // ==== Metodi overridati ====
    @Override
    public String toString() {
        // Always prints four parts, so a version built from "3" prints as 3.0.0.0.
        return String.format("%d.%d.%d.%d", Major, Minor, Build, Revision);
    }

    // ==== Accessors ====
    public int getMajor() {
        return Major;
    }
    public void setMajor(int major) {
        Major = major;
    }
    public int getMinor() {
        return Minor;
    }
    public void setMinor(int minor) {
        Minor = minor;
    }
    public int getBuild() {
        return Build;
    }
    public void setBuild(int build) {
        Build = build;
    }
    public int getRevision() {
        return Revision;
    }
    public void setRevision(int revision) {
        Revision = revision;
    }
}
