/*
 * Serializable record of one push message: a target number, title, body, ticker text and a map of
 * id parameters. A caller reads a parameter by its key string; a missing key or a null map both
 * give no value.
 */
package com.garreza.api.domain;

import java.io.Serializable;
import java.util.Map;

/**
 * push消息VO
 */
public class Message implements Serializable {
    /**
     * @fieldName:serialVersionUID
     * @fieldType: long
     * @Note: serialVersionUID
     */
    private static final long serialVersionUID = -6907145164057095462L;

    /**
     * target: 1 home, 2 profile, 3 merchant, 4 card. params maps a GarrezaMessageParamsCode name
     * to an id; its values are Long so that Gson reads them as Long.
     */
    private int target;
    private String title;
    private String message;
    /**
     * The field and accessor names keep this spelling, so renaming any of them changes the
     * property name.
     */
    private String tickterText;
    /**
     * May be null; get() on a missing key returns null, and unboxing that into a long throws
     * NullPointerException.
     */
    private Map<String, Long> params;

    /**
     * A primitive int, so an unset target reads as 0 rather than null.
     */
    public int getTarget() {
        return target;
    }
    public void setTarget(int target) {
        this.target = target;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public String getTickterText() {
        return tickterText;
    }
    public void setTickterText(String tickterText) {
        this.tickterText = tickterText;
    }
    public Map<String, Long> getParams() {
        return params;
    }
    public void setParams(Map<String, Long> params) {
        this.params = params;
    }
}
