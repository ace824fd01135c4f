/*
 * Declares an empty utility class with no fields or methods.
 */
package com.sina.rwxchina.aichediandianbussiness.utils;

public class ChosePhotoMethods {
}
