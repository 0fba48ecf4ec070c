/*
 * Serializable id and name pair for one sort choice, with both fields nullable and set through
 * plain setters.
 */
package com.garreza.api.domain;

import java.io.Serializable;

/**
 * 排序方式VO
 */
public class OrderBy implements Serializable {
    /**
     * @fieldName:serialVersionUID
     * @fieldType: long
     * @Note: serialVersionUID
     */
    private static final long serialVersionUID = -460589307238722493L;

    /**
     * Client side only; it is never sent or received.
     */
    private Long orderId;
    /**
     * The label paired with orderId; the two are set separately and nothing keeps them consistent.
     */
    private String orderName;

    public Long getOrderId() {
        return orderId;
    }
    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }
    public String getOrderName() {
        return orderName;
    }
    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }
}
