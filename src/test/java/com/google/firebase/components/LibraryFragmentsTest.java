/*
 * Robolectric tests that drive each fragment directly, with plain lambdas as factories and
 * handlers, and assert only what the caller sees. No test shares state with another.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;

import androidx.test.core.app.ApplicationProvider;

import com.canhub.cropper.databinding.CropImageActivityBinding;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The library fragments in src/main/java, each called as its library would call it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentsTest {

    @Test
    public void runtimeFragmentsBuildAddAndHandOnProviders() {
        // Every container the factory receives is recorded, so the test can check the type it was
        // handed.
        List<ComponentContainer> containers = new ArrayList<>();
        e_2 provider = new e_2(new ComponentRuntime(), new Component<>(container -> {
            containers.add(container);
            return new Object();
        }));
        // Two get calls must give two distinct objects, and the first container passed must be a
        // RestrictedComponentContainer.
        assertNotSame(provider.get(), provider.get());
        assertTrue(containers.get(0) instanceof RestrictedComponentContainer);

        // The runnables run on this thread, so the set and the provider hold their values as soon
        // as run returns.
        LazySet<Object> set = new LazySet<>();
        new h_2(set, () -> "added").run();
        assertEquals(Collections.singleton("added"), set.get());

        OptionalProvider<Object> optional = new OptionalProvider<>();
        new i_2(optional, () -> "set").run();
        assertEquals("set", optional.get());
    }

    @Test
    public void publishedEventReachesTheEntrysHandler() {
        List<Event<String>> handled = new ArrayList<>();
        // A method reference records each handled event; the entry pairs the handler with an
        // executor given as a plain string.
        EventHandler<String> handler = handled::add;
        Event<String> event = new Event<>(String.class, "payload");
        new j(new AbstractMap.SimpleEntry<>(handler, "executor"), event).run();
        assertEquals(Collections.singletonList(event), handled);
    }

    @Test
    public void fallbackEncoderNamesTheTypeItCannotEncode() {
        try {
            // An empty list with a null second argument; the error message must name the runtime
            // class, java.util.ArrayList.
            com.google.firebase.encoders.json.a.INSTANCE.encode(new ArrayList<String>(), null);
            fail();
        } catch (EncodingException e) {
            assertEquals("Couldn't find encoder for type java.util.ArrayList", e.getMessage());
        }
    }

    @Test
    public void cropBindingReturnsTheInflatedCropView() {
        CropImageActivityBinding binding = CropImageActivityBinding.inflate(LayoutInflater.from(ApplicationProvider.getApplicationContext()));
        // The binding's root is the crop view itself, not a layout around it.
        assertSame(binding.cropImageView, binding.getRoot());
    }
}
