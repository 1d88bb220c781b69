/*
 * Declares DiaryModel, an empty class with no fields or behaviour.
 */
package br.com.quarenex.diary_data.model;

public class DiaryModel {

}
