/*
 * Immutable value holding one print entry: all six fields are final, set once by the constructor
 * and exposed only through getters. The constructor checks nothing, so content type, size,
 * position and height are carried as the caller passed them, and content is kept as a String
 * whatever the type.
 */
package com.tormerix.utils;

/**
 * One entry of a JSON print job as JsonParse writes it: content type ("txt", "jpg",
 * "one-dimension", "two-dimension"), size, content, position (0 left, 1 center, 2 right), bold
 * and height.
 */
public class PrintParams {

    private final String contentType;
    private final int size;
    private final String content;
    private final int position;
    private final boolean bold;
    private final int height;

    public PrintParams(String contentType, int size, String content, int position, boolean bold, int height) {
        this.contentType = contentType;
        this.size = size;
        this.content = content;
        this.position = position;
        this.bold = bold;
        this.height = height;
    }

    public String getContentType() {
        return contentType;
    }

    public int getSize() {
        return size;
    }

    public String getContent() {
        return content;
    }

    public int getPosition() {
        return position;
    }

    public boolean getBold() {
        return bold;
    }

    public int getHeight() {
        return height;
    }
}
