/*
 * Lets the editing screen ask a form whether it is empty or valid, and take the model the form
 * filled.
 */
package app.bridarix.com.e4e.interfaces;

/**
 * A form shown by MedicalCareEditActivity. getFormData returns the model the form fills
 * (a Medication or a CheckupRequest).
 */
public interface EditForm {

    boolean isEmpty();

    boolean isValid();

    Object getFormData();
}
