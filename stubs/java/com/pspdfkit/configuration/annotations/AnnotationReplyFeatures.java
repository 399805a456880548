// Stand-in for the PDF viewer SDK (com.pspdfkit, not served here): annotation reply features.
package com.pspdfkit.configuration.annotations;

public enum AnnotationReplyFeatures { DISABLED }
