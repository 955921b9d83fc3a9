/*
 * The reply envelope: ResponseHandler treats status 0 as success, and result carries the message.
 */
package com.brirora.ldz.shanghai.model;

public class BaseModel {
    public int status;
    public String result;
}
