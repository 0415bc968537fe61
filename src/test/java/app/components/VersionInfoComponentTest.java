/*
 * Exercises VersionInfoComponent inside a Firebase ComponentRuntime. Libraries registered through
 * ComponentFactory end up in the UserAgentPublisher's string, and a contextual library requires a
 * Context component.
 */
package app.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.MissingDependencyException;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class VersionInfoComponentTest {

  @Test
  public void userAgentJoinsEveryRegisteredLibrary() {
    // A ContextWrapper around null is enough, because the test only compares this instance by
    // identity.
    Context context = new ContextWrapper(null);
    // Runnable::run makes the runtime's executor run tasks on the calling thread.
    ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
        .addComponent(Component.of(context, Context.class))
        .addComponent(VersionInfoComponent.component())
        .addComponent(ComponentFactory.library("fire-core", "20.0.0"))
        .addComponent(ComponentFactory.library("kotlin", "1.4.32"))
        .addComponent(ComponentFactory.contextualLibrary("fire-android", c -> c == context ? "35" : "no context"))
        .build();

    String userAgent = runtime.get(UserAgentPublisher.class).getUserAgent();

    // The set of libraries has no order; the entries are single-space separated.
    assertEquals(new HashSet<>(Arrays.asList("fire-core/20.0.0", "kotlin/1.4.32", "fire-android/35")),
        new HashSet<>(Arrays.asList(userAgent.split(" ", -1))));
    // Libraries registered as components are not written into the global LibraryRegistry.
    assertTrue(LibraryRegistry.getInstance().getLibraries().isEmpty());
  }

  @Test
  public void contextualLibraryWithoutAContextIsRefused() {
    // No Context component is added, so the contextual library's dependency cannot be met.
    ComponentRuntime.Builder builder = ComponentRuntime.builder(Runnable::run)
        .addComponent(VersionInfoComponent.component())
        .addComponent(ComponentFactory.contextualLibrary("fire-android", c -> "35"));

    MissingDependencyException error = assertThrows(MissingDependencyException.class, builder::build);
    // The message doubles as the failure text, and it must name the missing Context type.
    assertTrue(error.getMessage(), error.getMessage().contains(Context.class.getName()));
  }
}
