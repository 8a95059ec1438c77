package com.id.shared.templates;

/**
 * Template Pattern Interface. Der Klient kapselt die Templatemethode in einem isolierten Callback, welches durch das Template
 * ausgefuehrt werden muss.
 */
public interface TemplateCallback {}
