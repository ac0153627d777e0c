/*
 * Checks by reflection that OidRegistry declares the same field values as Bouncy Castle's
 * BCObjectIdentifiers, in the order getDeclaredFields returns them.
 */
package oid.registry;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.bouncycastle.asn1.bc.BCObjectIdentifiers;
import org.junit.Test;

public class OidRegistryTest {

    private static List<Object> values(Class<?> type) throws IllegalAccessException {
        List<Object> values = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            // get(null) reads static fields, and any instance field would throw here.
            values.add(f.get(null));
        }
        return values;
    }

    @Test
    public void valuesEqualBouncyCastles() throws Exception {
        List<Object> real = values(BCObjectIdentifiers.class);
        // The fixed count of 207 stops an empty list from making the equality pass trivially.
        assertEquals(207, real.size());
        assertEquals(real, values(OidRegistry.class));
    }
}
