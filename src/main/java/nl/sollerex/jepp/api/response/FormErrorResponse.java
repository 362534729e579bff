/*
 * Parses the JSON error body of a failed form submission and reduces it to one message for
 * display. getInstance reads the body with the shared Gson, and getError walks the parsed tree in
 * a fixed field order and returns the first message it meets. Two error shapes are handled:
 * errors.children, where each field wraps its messages in an ErrorHolder, and errors.fieldErrors,
 * where each field is a plain string array; children takes precedence when both are present.
 */
package nl.sollerex.jepp.api.response;

import com.google.gson.annotations.Expose;

import java.io.IOException;

import nl.sollerex.jepp.api.JeppApiProvider;
import retrofit.Response;

public class FormErrorResponse {
    @Expose
    public int code;

    @Expose
    public String message;

    @Expose
    public Errors errors;

    public static FormErrorResponse getInstance(Response response) throws IOException {
        return JeppApiProvider.getGson().fromJson(response.errorBody().charStream(), FormErrorResponse.class);
    }
    
    /**
     * Returns the first message of the first field in the check order, or null. Categories comes
     * first, then the company and debit fields, email, the names, house number, phone, password,
     * postcode and subcategories; for example, errors on both emailAddress and password yield the
     * email message.
     */
    public String getError() {
        if (errors == null) {
            return null;
        }

        // Once children is present the fieldErrors branch is skipped, even when no child field has
        // messages, and the method then returns null.
        if (errors.children != null) {
            if (errors.children.categories != null && errors.children.categories.errors != null) {
                // Only index 0 is read: a holder whose errors is null is passed over, but an empty
                // array throws ArrayIndexOutOfBoundsException.
                return errors.children.categories.errors[0];
            }
            if (errors.children.companyName != null && errors.children.companyName.errors != null) {
                return errors.children.companyName.errors[0];
            }
            if (errors.children.companyNumber != null && errors.children.companyNumber.errors != null) {
                return errors.children.companyNumber.errors[0];
            }
            if (errors.children.debitBankAccount != null && errors.children.debitBankAccount.errors != null) {
                return errors.children.debitBankAccount.errors[0];
            }
            if (errors.children.debitOnAccount != null && errors.children.debitOnAccount.errors != null) {
                return errors.children.debitOnAccount.errors[0];
            }
            if (errors.children.emailAddress != null && errors.children.emailAddress.errors != null) {
                return errors.children.emailAddress.errors[0];
            }
            if (errors.children.firstName != null && errors.children.firstName.errors != null) {
                return errors.children.firstName.errors[0];
            }
            if (errors.children.lastName != null && errors.children.lastName.errors != null) {
                return errors.children.lastName.errors[0];
            }
            if (errors.children.houseNumber != null && errors.children.houseNumber.errors != null) {
                return errors.children.houseNumber.errors[0];
            }
            if (errors.children.mobilePhone != null && errors.children.mobilePhone.errors != null) {
                return errors.children.mobilePhone.errors[0];
            }
            if (errors.children.password != null && errors.children.password.errors != null) {
                return errors.children.password.errors[0];
            }
            if (errors.children.postcode != null && errors.children.postcode.errors != null) {
                return errors.children.postcode.errors[0];
            }
            if (errors.children.subcategories != null && errors.children.subcategories.errors != null) {
                return errors.children.subcategories.errors[0];
            }
        } else if (errors.fieldErrors != null) {
            if (errors.fieldErrors.categories != null) {
                return errors.fieldErrors.categories[0];
            }
            if (errors.fieldErrors.companyName != null) {
                return errors.fieldErrors.companyName[0];
            }
            if (errors.fieldErrors.companyNumber != null) {
                return errors.fieldErrors.companyNumber[0];
            }
            if (errors.fieldErrors.debitBankAccount != null) {
                return errors.fieldErrors.debitBankAccount[0];
            }
            if (errors.fieldErrors.debitOnAccount != null) {
                return errors.fieldErrors.debitOnAccount[0];
            }
            if (errors.fieldErrors.emailAddress != null) {
                return errors.fieldErrors.emailAddress[0];
            }
            if (errors.fieldErrors.firstName != null) {
                return errors.fieldErrors.firstName[0];
            }
            if (errors.fieldErrors.lastName != null) {
                return errors.fieldErrors.lastName[0];
            }
            if (errors.fieldErrors.houseNumber != null) {
                return errors.fieldErrors.houseNumber[0];
            }
            if (errors.fieldErrors.mobilePhone != null) {
                return errors.fieldErrors.mobilePhone[0];
            }
            if (errors.fieldErrors.password != null) {
                return errors.fieldErrors.password[0];
            }
            if (errors.fieldErrors.postcode != null) {
                return errors.fieldErrors.postcode[0];
            }
            if (errors.fieldErrors.subcategories != null) {
                return errors.fieldErrors.subcategories[0];
            }
        }

        // Reached when errors has neither shape, or when none of the listed fields carries
        // messages.
        return null;
    }

    /**
     * Top-level errors object; Gson fills children from a children key and fieldErrors from
     * field_errors.
     */
    public static class Errors {
        @Expose
        public Children children;
        @Expose
        public FieldErrors fieldErrors;
    }

    /**
     * One ErrorHolder per form field, read from underscore keys such as debit_bank_account; a
     * field with no errors is absent and stays null.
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
     * Wraps one field's messages under an errors key.
     */
    public static class ErrorHolder {
        @Expose
        public String[] errors;
    }

    /**
     * Has the same fields as Children, but each field name maps straight to its message array.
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
}
