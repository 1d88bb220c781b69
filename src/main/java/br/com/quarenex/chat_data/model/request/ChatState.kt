package br.com.quarenex.chat_data.model.request

/**
 * The chat so far: the key of the answer just given (null to start) and every answer given, by key.
 */
class ChatState(val step: String?, val answers: HashMap<String, String>)
