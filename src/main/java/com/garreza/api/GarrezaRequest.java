/*
 * Describes one API call: the parameters to post, the class the reply is parsed into, validation
 * that signals failure by throwing, and optional upload bytes.
 */
package com.garreza.api;

public interface GarrezaRequest<T extends GarrezaResponse> {
    GarrezaHashMap<String, Object> getParams();
    String getApiMethodName();
    Class<T> getResponseClass();
    boolean checkParams() throws GarrezaApiException;
    boolean isFileUpload();
    byte[] getFileData();
}
