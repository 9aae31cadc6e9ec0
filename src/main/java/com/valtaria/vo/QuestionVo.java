/*
 * Declares an empty value class with no fields or methods.
 */
package com.valtaria.vo;

public class QuestionVo {
}
