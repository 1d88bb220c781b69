package br.com.quarenex.eating_data.model

/** A nutrient's progress towards the day's goal; percentage is a fraction, 0.42 for 42%. */
class Recommendation(val title: String?, val progress: String?, val percentage: Double)
