/*
 * Adds no fields and carries only the inherited status and description.
 */
package com.calbevex.QQVoice.http.result;

public class ContactResult extends BaseResult {
}
