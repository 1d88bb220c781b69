/*
 * The three states a CdiResource takes: loading, success or error.
 */
package br.com.quarenex.base_api

enum class Status {
    LOADING,
    SUCCESS,
    ERROR
}
