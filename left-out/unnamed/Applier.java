/*
 * A one-argument function over plain Objects. Redeclaring equals adds no duty, since every object
 * inherits one.
 */
package unnamed;

public interface Applier {

    @Override
    public boolean equals(Object obj);

    Object apply(Object obj);
}
