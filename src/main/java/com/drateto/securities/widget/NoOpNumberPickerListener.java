/*
 * Package-private NumberPickerListener implementation that declares no members of its own.
 */
package com.drateto.securities.widget;

class NoOpNumberPickerListener implements CustomNumberPicker.NumberPickerListener{

}
