/*
 * Declares one method that gives a long length for an HttpMessage.
 */
package entity;

import cz.msebera.android.httpclient.HttpException;

import cz.msebera.android.httpclient.HttpMessage;

public interface LengthStrategy {

    public long determineLength(HttpMessage entity) throws HttpException;

}
