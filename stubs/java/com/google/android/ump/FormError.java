/* Stand-in for Google's User Messaging Platform consent SDK (not served here): consent information updates, no form is required and ads may be requested. */
package com.google.android.ump;

public class FormError { }
