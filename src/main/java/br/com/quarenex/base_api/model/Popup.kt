/*
 * Describes one popup's header, body text, image, steps, completedIndex and buttons, all nullable;
 * Serializable together with its PopupButton list.
 */
package br.com.quarenex.base_api.model

import java.io.Serializable

class Popup(
    val id: String?,
    val url: String?,
    val dismissible: Boolean?,
    val type: String?,
    val headerTitle: String?,
    val headerText: String?,
    val title: String?,
    val text: String?,
    val imageUrl: String?,
    val steps: List<String>?,
    val hideConfetti: Boolean?,
    val completedIndex: Int?,
    val buttons: List<PopupButton>?
) : Serializable
