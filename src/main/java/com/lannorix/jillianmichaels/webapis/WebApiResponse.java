/*
 * Holds the outcome of one web call: HTTP status, status message, error body, JSON body, any
 * exception and a list of parcelable items. It can be passed between Android components inside a
 * Parcel. The Parcel constructor and writeToParcel must read and write the fields in the same
 * order, and CREATOR connects them for the framework.
 */
package com.lannorix.jillianmichaels.webapis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WebApiResponse implements Parcelable {

    private int httpStatusCode;
    private String httpStatusResponseMessage;
    private String httpErrorMessage;
    private String jsonResponseString;
    /**
     * Sent through the Parcel with writeSerializable, so Java serialization writes the exception's
     * whole object graph.
     */
    private Exception exception;
    private List<Parcelable> infoBeanList;

    public WebApiResponse() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: an int, three strings, a
     * Serializable, then a list resolved with this class's loader. Changing the order on one side
     * without the other misreads every later field.
     */
    public WebApiResponse(Parcel in) {
        httpStatusCode = in.readInt();
        httpStatusResponseMessage = in.readString();
        httpErrorMessage = in.readString();
        jsonResponseString = in.readString();
        exception = (Exception) in.readSerializable();
        infoBeanList = in.readArrayList(WebApiResponse.class.getClassLoader());
    }

    /**
     * Sets only the exception, so the status code stays 0 and the other fields stay null.
     */
    public WebApiResponse(Exception e) {
        exception = e;
    }

    public WebApiResponse(String jsonResponseString) {
        this.jsonResponseString = jsonResponseString;
    }

    public WebApiResponse(String jsonResponseString, Exception e) {
        this.jsonResponseString = jsonResponseString;
        exception = e;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Exception getException() {
        return exception;
    }

    public String getHttpErrorMessage() {
        return httpErrorMessage;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getHttpStatusResponseMessage() {
        return httpStatusResponseMessage;
    }

    public List<Parcelable> getInfoBeanList() {
        return infoBeanList;
    }

    public String getJsonResponseString() {
        return jsonResponseString;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setHttpErrorMessage(String httpErrorMessage) {
        this.httpErrorMessage = httpErrorMessage;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public void setHttpStatusResponseMessage(String httpStatusResponseMessage) {
        this.httpStatusResponseMessage = httpStatusResponseMessage;
    }

    public void setInfoBeanList(List<Parcelable> infoBeanList) {
        this.infoBeanList = infoBeanList;
    }

    public void setJsonResponseString(String jsonResponseString) {
        this.jsonResponseString = jsonResponseString;
    }

    @Override
    public String toString() {
        // Has two forms. With an exception, it shows the exception message, status code and status
        // text but not the JSON. Without one, it shows the code, status text and JSON. The error
        // body and the item list are not shown in either form.
        if(exception != null) {
            return("Exception is : " + exception.getMessage() + "\nwith Status Code : " + httpStatusCode + "\nand with Status Response message : " + httpStatusResponseMessage);
        } else {
            return("Status Code is : " + httpStatusCode + "\nStatus Response message is : " + httpStatusResponseMessage + "\nJson is : " + jsonResponseString);
        }
    }

    public static final Creator<WebApiResponse> CREATOR = new Creator<WebApiResponse>() {
        @Override
        public WebApiResponse createFromParcel(Parcel in) {
            return new WebApiResponse(in);
        }

        @Override
        public WebApiResponse[] newArray(int size) {
            return new WebApiResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(httpStatusCode);
        dest.writeString(httpStatusResponseMessage);
        dest.writeString(httpErrorMessage);
        dest.writeString(jsonResponseString);
        dest.writeSerializable(exception);
        // Items are written with writeList, so each element must be a value type that a Parcel can
        // write, such as a Parcelable.
        dest.writeList(infoBeanList);
    }
}
