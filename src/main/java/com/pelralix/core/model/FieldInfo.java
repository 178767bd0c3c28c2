/*
 * A plain mutable holder with no checks. Each field stays null, or false for id, until its setter
 * runs, so whoever builds it must fill it before others read it.
 */
package com.pelralix.core.model;

import java.lang.reflect.Method;

/** One mapped property of a model: its column, type, accessors and whether it is the key. */
public class FieldInfo {
    private String tableFieldName;
    private FieldType fieldType;
    private Method fieldReadMethod;
    /**
     * The setter paired with the getter above.
     */
    private Method fieldWriteMethod;
    /**
     * True only for the property whose getter carries the primary key mark.
     */
    private boolean id;

    public String getTableFieldName() {
        return tableFieldName;
    }

    public void setTableFieldName(String tableFieldName) {
        this.tableFieldName = tableFieldName;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    public Method getFieldReadMethod() {
        return fieldReadMethod;
    }

    public void setFieldReadMethod(Method fieldReadMethod) {
        this.fieldReadMethod = fieldReadMethod;
    }

    public Method getFieldWriteMethod() {
        return fieldWriteMethod;
    }

    public void setFieldWriteMethod(Method fieldWriteMethod) {
        this.fieldWriteMethod = fieldWriteMethod;
    }

    public boolean isId() {
        return id;
    }

    public void setId(boolean id) {
        this.id = id;
    }
}
