/*
 * Factory provider whose create returns a new PoolFactory on every call.
 */
package unnamed;

final class ProviderFactory implements FactoryProvider {
	ProviderFactory() {
	}
	
	@Override
	public final PoolFactory create(){
		return new PoolFactory();
	}
}
