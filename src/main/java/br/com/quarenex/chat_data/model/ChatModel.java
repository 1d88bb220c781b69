/*
 * Declares ChatModel, a class with no fields or methods.
 */
package br.com.quarenex.chat_data.model;

public class ChatModel {
}
