/*
 * Builds the file-upload request: the bytes travel outside the parameter map, which carries only
 * the service name, and isFileUpload returning true marks getFileData as holding the payload.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.GarrezaRequest;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileUploadFileResponse;

/**
 * 上传文件
 *
 */

public class MobileUploadFileRequest implements GarrezaRequest<MobileUploadFileResponse> {
    private byte[] fileData;

    /**
     * Leaves fileData null, so checkParams throws PARAMETER_MISSING; the data can only be set
     * through the other constructor.
     */
    public MobileUploadFileRequest() {

    }

    public MobileUploadFileRequest(byte[] fileData) {
        // Stores the array reference as given, so later changes to that array show up in
        // getFileData.
        this.fileData = fileData;
    }

    @Override
    public String getApiMethodName() {

        return "garreza_mobile_upload_file";
    }

    @Override
    public Class<MobileUploadFileResponse> getResponseClass() {

        return MobileUploadFileResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // Only null is rejected; an empty array passes.
        if (fileData == null) {
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        GarrezaHashMap<String, Object> params = new GarrezaHashMap<String, Object>();
        params.put("service", getApiMethodName());
        return params;
    }

    @Override
    public boolean isFileUpload() {
        return true;
    }

    @Override
    public byte[] getFileData() {
        return this.fileData;
    }

}
