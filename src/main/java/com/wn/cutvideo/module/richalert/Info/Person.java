/*
 * One record from the XML flattening: element name or "text", text content, and attributes as
 * JSON.
 */
package com.wn.cutvideo.module.richalert.Info;

import com.alibaba.fastjson.JSONObject;

/**
 * Model
 */
public class Person {
    public String label;
    public String content;
    public JSONObject attribute;
}
