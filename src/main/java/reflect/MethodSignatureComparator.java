/*
 * Orders Method objects by a text key made of declaring class, name, parameter types and return
 * type, compared lexicographically, so overloads get distinct positions. Any non-Method argument
 * throws ClassCastException.
 */
package reflect;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

public final class MethodSignatureComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        Method method = (Method) obj;
        Method method2 = (Method) obj2;
        StringBuilder firstBuilder = new StringBuilder();
        firstBuilder.append(method.getDeclaringClass());
        firstBuilder.append(method.getName());
        firstBuilder.append(Arrays.toString(method.getParameterTypes()));
        firstBuilder.append(method.getReturnType());
        String firstSignature = firstBuilder.toString();
        StringBuilder secondBuilder = new StringBuilder();
        secondBuilder.append(method2.getDeclaringClass());
        secondBuilder.append(method2.getName());
        secondBuilder.append(Arrays.toString(method2.getParameterTypes()));
        secondBuilder.append(method2.getReturnType());
        // Returns zero only when all four parts print the same, for example the same method
        // fetched twice.
        return firstSignature.compareTo(secondBuilder.toString());
    }
}
