package com.brirora.ldz.shanghai.model;

/**
 * An order-creation reply: the new order id, plus start and end times as strings.
 */
public class CreateOrder extends BaseModel {
    public String orderId;
    public String startTime;
    public String endTime;
}
