package br.com.quarenex.app_components.models

/** EventBus event: the screens must reload their data. */
class NeedUpdate

/** EventBus event: the user enrolled in a program or training. */
class EnrollUpdate

/** EventBus event: the user jumped to another screen of the journey. */
class JumpUpdate
