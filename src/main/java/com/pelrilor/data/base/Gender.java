/*
 * Person falls back to None when a parcel carries no gender name.
 */
package com.pelrilor.data.base;

public enum Gender { None, Male, Female }
