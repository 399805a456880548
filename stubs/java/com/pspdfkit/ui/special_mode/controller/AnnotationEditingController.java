// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): the annotation editing mode handed to the mode listeners.
package com.pspdfkit.ui.special_mode.controller;

public interface AnnotationEditingController {
}
