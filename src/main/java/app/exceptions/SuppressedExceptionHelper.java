/*
 * Attaches one throwable to another as a suppressed exception through reflection. The nested
 * holder finds Throwable's public addSuppressed method that takes a single Throwable, once, when
 * the holder class is first used. addSuppressed then invokes that method if it was found. Whatever
 * the reflective call throws is rethrown unchanged through the generic cast in rethrow, so no
 * checked exception has to be declared.
 */
package app.exceptions;

import java.lang.reflect.Method;

import runtime.Intrinsics;

public class SuppressedExceptionHelper {

    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Method method = AddSuppressedHolder.addSuppressedMethod;
            // When the lookup found no matching method, the call quietly does nothing.
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class AddSuppressedHolder {
        public static final Method addSuppressedMethod;

        static {
            // getMethods returns public methods, inherited ones included; the first matching
            // addSuppressed is kept, otherwise the field stays null.
            Method[] methods = Throwable.class.getMethods();

            Method add = null;

            for (Method method : methods) {
                if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    if (parameterTypes.length == 1 && Intrinsics.areEqual(parameterTypes[0], Throwable.class)) {
                        add = method;
                        break;
                    }
                }
            }

            addSuppressedMethod = add;

            for (Method method : methods) {
                if (Intrinsics.areEqual(method.getName(), "getSuppressed")) {
                    break;
                }
            }
        }
    }

}
