/*
 * Contract for sending a typed request and getting back its matching response type.
 */
package com.garreza.api;

public interface GarrezaClient {
	<T extends GarrezaResponse> T execute(GarrezaRequest<T> request) throws GarrezaApiException;
}
