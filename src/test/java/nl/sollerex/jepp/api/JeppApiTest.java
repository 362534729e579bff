/*
 * Tests the API client against the server set up by StandIn: a user signed up through StandIn gets
 * its profile back and is refused with a different password. It also checks that both error
 * response shapes, with the field errors under "errors" or directly under "children", give the
 * message of the field that is named.
 */
package nl.sollerex.jepp.api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import nl.sollerex.jepp.StandIn;
import nl.sollerex.jepp.api.response.AuthResponse;
import nl.sollerex.jepp.api.response.FormErrorResponse;
import nl.sollerex.jepp.api.response.RegisterResponse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class JeppApiTest {

    @Test
    public void registeredUserSignsInWithThatPasswordOnly() throws IOException {
        AuthResponse auth = StandIn.signUp("api@example.nl", "Anna");
        assertEquals("Anna", auth.profile.firstName);
        assertEquals("api@example.nl", auth.profile.emailAddress);
        // signUp gives the new profile one subcategory, id 1.
        assertArrayEquals(new long[]{1}, auth.profile.subcategories);

        AuthResponse wrong = JeppApiProvider.getApi().auth("api@example.nl", "verkeerd1", "test").execute().body();
        // A wrong password still gets a body back, with success false and no token, rather than a
        // failed call.
        assertFalse(wrong.success);
        assertNull(wrong.authToken);
    }

    @Test
    public void formErrorNamingOneFieldGivesItsMessage() {
        String body = "{\"errors\":{\"children\":{\"company_name\":{\"errors\":[\"Te kort\"]}}}}";
        // In FormErrorResponse the fields sit under "errors.children", while the register response
        // below has "children" at the top level; both give the only field's message.
        assertEquals("Te kort", JeppApiProvider.getGson().fromJson(body, FormErrorResponse.class).getError());
        String register = "{\"children\":{\"last_name\":{\"errors\":[\"Te kort\"]}}}";
        assertEquals("Te kort", JeppApiProvider.getGson().fromJson(register, RegisterResponse.class).getError());
    }
}
