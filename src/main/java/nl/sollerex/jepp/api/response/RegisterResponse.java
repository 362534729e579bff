/*
 * Models the registration reply, including its field errors, and turns it into one display
 * message. getError reads only the top-level children field, checks the fields in a fixed order
 * and returns the first message it finds, rewriting one known email message into Dutch on the way.
 */
package nl.sollerex.jepp.api.response;

import com.google.gson.annotations.Expose;

public class RegisterResponse {
    @Expose
    public boolean success;

    @Expose
    public String message;

    @Expose
    public int code;

    @Expose
    public Errors errors;

    @Expose
    public Children children;

    /**
     * Returns null when children is absent or no checked field has errors; the order is
     * categories, companyName, emailAddress, firstName, lastName, houseNumber, mobilePhone,
     * password, postcode, subcategories.
     */
    public String getError() {
        if (children == null) {
            return null;
        }

        // As in FormErrorResponse, only index 0 is read, so an empty errors array throws
        // ArrayIndexOutOfBoundsException.
        if (children.categories != null && children.categories.errors != null) {
            return children.categories.errors[0];
        }
        if (children.companyName != null && children.companyName.errors != null) {
            return children.companyName.errors[0];
        }
        // Only the exact message Email already in use is returned, translated into Dutch; any
        // other email error falls through, so an unknown email error plus a password error yields
        // the password message.
        if (children.emailAddress != null && children.emailAddress.errors != null) {
            if (children.emailAddress.errors[0].equals("Email already in use")) {
                return "E-mailadres is al in gebruik";
            }
        }
        if (children.firstName != null && children.firstName.errors != null) {
            return children.firstName.errors[0];
        }
        if (children.lastName != null && children.lastName.errors != null) {
            return children.lastName.errors[0];
        }
        if (children.houseNumber != null && children.houseNumber.errors != null) {
            return children.houseNumber.errors[0];
        }
        if (children.mobilePhone != null && children.mobilePhone.errors != null) {
            return children.mobilePhone.errors[0];
        }
        if (children.password != null && children.password.errors != null) {
            return children.password.errors[0];
        }
        if (children.postcode != null && children.postcode.errors != null) {
            return children.postcode.errors[0];
        }
        if (children.subcategories != null && children.subcategories.errors != null) {
            return children.subcategories.errors[0];
        }

        return null;
    }

    /**
     * Plain-array variant of the field errors, filled from errors.field_errors.
     */
    public static class FieldErrors {
        @Expose
        public String[] categories;
        @Expose
        public String[] companyName;
        @Expose
        public String[] companyNumber;
        @Expose
        public String[] debitBankAccount;
        @Expose
        public String[] debitOnAccount;
        @Expose
        public String[] emailAddress;
        @Expose
        public String[] firstName;
        @Expose
        public String[] lastName;
        @Expose
        public String[] houseNumber;
        @Expose
        public String[] mobilePhone;
        @Expose
        public String[] password;
        @Expose
        public String[] postcode;
        @Expose
        public String[] subcategories;
    }

    /**
     * Per-field ErrorHolder objects; this type serves both the top-level children field and
     * errors.children.
     */
    public static class Children {
        @Expose
        public ErrorHolder categories;
        @Expose
        public ErrorHolder companyName;
        @Expose
        public ErrorHolder companyNumber;
        @Expose
        public ErrorHolder debitBankAccount;
        @Expose
        public ErrorHolder debitOnAccount;
        @Expose
        public ErrorHolder emailAddress;
        @Expose
        public ErrorHolder firstName;
        @Expose
        public ErrorHolder lastName;
        @Expose
        public ErrorHolder houseNumber;
        @Expose
        public ErrorHolder mobilePhone;
        @Expose
        public ErrorHolder password;
        @Expose
        public ErrorHolder postcode;
        @Expose
        public ErrorHolder subcategories;
    }

    /**
     * Parsed from the errors key and holds the same two shapes that FormErrorResponse handles.
     */
    public static class Errors {
        @Expose
        public Children children;

        @Expose
        public FieldErrors fieldErrors;
    }

    public static class ErrorHolder {
        @Expose
        public String[] errors;
    }
}
