package br.com.quarenex.eating_data.model

/** A title and its value, both as shown, such as "Energia" and "420 kcal". */
class PairEating(val title: String?, val value: String?)
