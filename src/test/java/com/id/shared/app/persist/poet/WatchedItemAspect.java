package com.id.shared.app.persist.poet;

import com.id.shared.app.DatabaseHolder;
import com.id.shared.app.persist.WatchedModifiable;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * A caller's concrete watch aspect: it watches the WatchedItems and names them by their object id.
 */
@Aspect
public class WatchedItemAspect extends AbstractWatchPOETModificationsAspect {

	@Override
	@Pointcut("within(com.id.shared.app.persist.poet.WatchedItem)")
	protected void hasPackageScope() {
	}

	@Override
	@SuppressWarnings("unchecked")
	public <I> I getObjectIdentifier(WatchedModifiable modifiedInstance) {
		return (I) DatabaseHolder.sharedInstance().getObjectId(modifiedInstance);
	}
}
