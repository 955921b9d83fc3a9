package com.brirora.ldz.shanghai.model;

/**
 * A reply carrying only a checkCode string beyond status and result.
 */
public class ThirdAccountFs extends BaseModel {
    public String checkCode;
}
