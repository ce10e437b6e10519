package com.cyrotec.app.entity;

/**
 * Body of a network request: the text body of a POST, or the raw bytes of a blob upload.
 */
public class Param {
    public String content;
    public byte[] data;
}
