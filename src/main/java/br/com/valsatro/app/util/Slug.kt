package br.com.valsatro.app.util

import com.example.callrtc.slug as toSlug

/**
 * "Pão de Queijo" gives "pao_de_queijo"; null gives "". Analytics names go through it.
 */
fun slug(s: String?): String = s.toSlug()
