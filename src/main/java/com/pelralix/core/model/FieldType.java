/*
 * Value types a mapped property may have: text plus four numeric kinds.
 */
package com.pelralix.core.model;

public enum FieldType {
    STRING, INT, DOUBLE, FLOAT, LONG
}
