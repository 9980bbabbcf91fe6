/*
 * Scene base whose constructors always run Init, after Bulid when an argument is given.
 */
package weldavan.game.scene;

public abstract class SBase {
	public SBase(){
		super();
		Init();
	}
	
	public SBase(Object ig){
		super();
		Bulid(ig);
		Init();
	}
	
	public void Bulid(Object ig){
		
	}
	
	/**
	 * Any Throwable from the superclass finalizer is discarded.
	 */
	@Override
	protected void finalize()  {
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}

	public abstract void Init();
	public abstract void update();
	public abstract void dispose();
}
