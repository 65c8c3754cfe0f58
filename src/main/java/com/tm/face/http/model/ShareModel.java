/*
 * Declares no fields, so parsing into it keeps none of the reply's data.
 */
package com.tm.face.http.model;

public class ShareModel {
}
