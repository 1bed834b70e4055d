/*
 * Declares read access to a column's name, type and position index.
 */
package com.pelrilor.provider.util;

public interface ColumnMetadata
{
    public String getName();
    public String getType();
    public int getIndex();
}
