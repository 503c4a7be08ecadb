/*
 * Shared projection array naming only the _id column.
 */
package ads;

public final class ProjectionColumns {
    public static final String[] idProjection = {"_id"};
}
