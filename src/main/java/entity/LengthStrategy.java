package entity;

import cz.msebera.android.httpclient.HttpException;

import f3.n_2;

public interface LengthStrategy {

    /**
     * Implementations return the length for entity, or throw HttpException.
     */
    public long determineLength(n_2 entity) throws HttpException;

}
