/*
 * Holds the data of a payment-service reply: one success flag per kind of operation, identifiers,
 * amounts and balances as text, currency-exchange details and an XML string. It has no logic and
 * no constructor, so every boolean starts false and every string starts null until a setter runs,
 * and the getters return exactly what was stored. Amounts and balances stay strings, so any
 * arithmetic or formatting is left to the caller.
 */
package it.syriza.android.baccodroid.post;

public class ECR17BuffettiPayServiceResponse {
	
	/**
	 * Five independent flags, one per kind of operation. Nothing here ties them together, so
	 * several or none can be true, and an object where nothing was set reports every operation as
	 * unsuccessful.
	 */
	private boolean closureTransactionSuccess;
	private boolean paymentTransactionSuccess;
	private boolean statusTransactionSuccess;
	private boolean terminalBalanceTransactionSuccess;
	private boolean voidTransactionSuccess;
	/**
	 * Identifiers are kept as opaque strings, so leading zeros and letters are kept unchanged.
	 */
	private String terminalId;
	private String acquirerId;
	private String transactionType;
	/**
	 * transactionResult and koDescription are free strings, and nothing here checks that a
	 * description is present when a result is set.
	 */
	private String transactionResult;
	private String koDescription;
	private String cardType;
	private String authorizationCode;
	private String stan;
	/**
	 * Balances are text, not numbers, so comparing them needs parsing; null means the field was
	 * never set.
	 */
	private String posBalance;
	private String bankBalance;
	private String pan;
	private String operationNumber;
	/**
	 * The authorized amount is a string, and the class neither parses it nor relates it to
	 * amountEcho or currencyAmountAuth.
	 */
	private String amountAuth;
	private String preauthorizationCode;
	private String actionCode;
	private String dataTrs;

	/**
	 * amountEcho, terminalStatus and releaseSW are plain strings, stored and returned exactly as
	 * given.
	 */
	private String amountEcho;
	private String terminalStatus;
	private String releaseSW;
	
	/**
	 * In the currency-exchange group the flag is a primitive boolean, so it is never absent and
	 * reads false by default. currencyCode, currencyAmountAuth and exchangeRate are strings that
	 * may be null, and keeping the rate as text means no rounding happens here.
	 */
	private String currencyCode;
	private boolean currencyExchangeTransactionFlag;
	private String currencyAmountAuth;
	private String exchangeRate;

	/**
	 * The XML is carried as one string and is not parsed or validated by this class.
	 */
	private String resultTicketXml;

	public boolean isClosureTransactionSuccess() {
		return closureTransactionSuccess;
	}
	public void setClosureTransactionSuccess(boolean closureTransactionSuccess) {
		this.closureTransactionSuccess = closureTransactionSuccess;
	}
	public boolean isPaymentTransactionSuccess() {
		return paymentTransactionSuccess;
	}
	public void setPaymentTransactionSuccess(boolean paymentTransactionSuccess) {
		this.paymentTransactionSuccess = paymentTransactionSuccess;
	}
	public boolean isStatusTransactionSuccess() {
		return statusTransactionSuccess;
	}
	public void setStatusTransactionSuccess(boolean statusTransactionSuccess) {
		this.statusTransactionSuccess = statusTransactionSuccess;
	}
	public boolean isTerminalBalanceTransactionSuccess() {
		return terminalBalanceTransactionSuccess;
	}
	/**
	 * None of the setters validate, trim or convert; each one only assigns.
	 */
	public void setTerminalBalanceTransactionSuccess(
			boolean terminalBalanceTransactionSuccess) {
		this.terminalBalanceTransactionSuccess = terminalBalanceTransactionSuccess;
	}
	public boolean isVoidTransactionSuccess() {
		return voidTransactionSuccess;
	}
	public void setVoidTransactionSuccess(boolean voidTransactionSuccess) {
		this.voidTransactionSuccess = voidTransactionSuccess;
	}
	public String getTerminalId() {
		return terminalId;
	}
	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}
	public String getAcquirerId() {
		return acquirerId;
	}
	public void setAcquirerId(String acquirerId) {
		this.acquirerId = acquirerId;
	}
	public String getTransactionType() {
		return transactionType;
	}
	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}
	public String getTransactionResult() {
		return transactionResult;
	}
	public void setTransactionResult(String transactionResult) {
		this.transactionResult = transactionResult;
	}
	public String getKoDescription() {
		return koDescription;
	}
	public void setKoDescription(String koDescription) {
		this.koDescription = koDescription;
	}
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public String getStan() {
		return stan;
	}
	public void setStan(String stan) {
		this.stan = stan;
	}
	public String getPosBalance() {
		return posBalance;
	}
	public void setPosBalance(String posBalance) {
		this.posBalance = posBalance;
	}
	public String getBankBalance() {
		return bankBalance;
	}
	public void setBankBalance(String bankBalance) {
		this.bankBalance = bankBalance;
	}
	public String getPan() {
		return pan;
	}
	public void setPan(String pan) {
		this.pan = pan;
	}
	public String getAuthorizationCode() {
		return authorizationCode;
	}
	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}
	public String getOperationNumber() {
		return operationNumber;
	}
	public void setOperationNumber(String operationNumber) {
		this.operationNumber = operationNumber;
	}
	public String getAmountAuth() {
		return amountAuth;
	}
	public void setAmountAuth(String amountAuth) {
		this.amountAuth = amountAuth;
	}
	public String getPreauthorizationCode() {
		return preauthorizationCode;
	}
	public void setPreauthorizationCode(String preauthorizationCode) {
		this.preauthorizationCode = preauthorizationCode;
	}
	public String getActionCode() {
		return actionCode;
	}
	public void setActionCode(String actionCode) {
		this.actionCode = actionCode;
	}
	public String getDataTrs() {
		return dataTrs;
	}
	public void setDataTrs(String dataTrs) {
		this.dataTrs = dataTrs;
	}

	public String getAmountEcho() {
		return amountEcho;
	}
	public void setAmountEcho(String amountEcho) {
		this.amountEcho = amountEcho;
	}
	public String getTerminalStatus() {
		return terminalStatus;
	}
	public void setTerminalStatus(String terminalStatus) {
		this.terminalStatus = terminalStatus;
	}
	public String getReleaseSW() {
		return releaseSW;
	}
	public void setReleaseSW(String releaseSW) {
		this.releaseSW = releaseSW;
	}
	public String getCurrencyCode() {
		return currencyCode;
	}
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	public boolean isCurrencyExchangeTransactionFlag() {
		return currencyExchangeTransactionFlag;
	}
	public void setCurrencyExchangeTransactionFlag(
			boolean currencyExchangeTransactionFlag) {
		this.currencyExchangeTransactionFlag = currencyExchangeTransactionFlag;
	}
	public String getCurrencyAmountAuth() {
		return currencyAmountAuth;
	}
	public void setCurrencyAmountAuth(String currencyAmountAuth) {
		this.currencyAmountAuth = currencyAmountAuth;
	}
	public String getExchangeRate() {
		return exchangeRate;
	}
	public void setExchangeRate(String exchangeRate) {
		this.exchangeRate = exchangeRate;
	}
	public String getResultTicketXml() {
		return resultTicketXml;
	}
	public void setResultTicketXml(String resultTicketXml) {
		this.resultTicketXml = resultTicketXml;
	}
	
}
