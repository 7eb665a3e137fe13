/*
 * Carries the outcome of a REST call: a ResultEnum status, the response body held in a
 * StringBuilder, and an error message. All three are set by the constructor, and the setters can
 * change them later.
 */
package it.syriza.android.library;

public class RestResponse
{
    /**
     * ok is the only success value; every other constant is a separate failure kind that callers
     * can switch on.
     */
    public enum ResultEnum
    {
        ok,
        ko_connectiontimeout,
        ko_receivetimeout,
        ko_executing_request,
        ko_response,
        ko_reading_response,
        ko_unsupported_encoding,
        ko_socketexception
    }

    private StringBuilder mBody;
    private ResultEnum mResult;
    private String mErrorMessage;

    public RestResponse(ResultEnum result, StringBuilder body, String errorMessage)
    {
        setResult(result);
        setBody(body);
        setErrorMessage(errorMessage);
    }

    public StringBuilder getBody()
    {
        return mBody;
    }

    public void setBody(StringBuilder body)
    {
        mBody = body;
    }

    public ResultEnum getResult()
    {
        return mResult;
    }

    public void setResult(ResultEnum result)
    {
        mResult = result;
    }

    public String getErrorMessage() { return mErrorMessage; }

    public void setErrorMessage(String errorMessage)
    {
        mErrorMessage = errorMessage;
    }
}
