package br.com.valsatro.app.model

data class MoreMenuModel(val show: Boolean?, val route: String?, val cta: String?)
