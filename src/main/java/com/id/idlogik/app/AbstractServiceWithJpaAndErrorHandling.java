/*
 * Base for services that depend on a JPA connection. call runs a fixed sequence:
 * checkJpaConnection, then the required-parameter check, then beforeInternCall, internCall and
 * afterInternCall. Each outcome is mapped to a return code. The JPA lock overrides refuse every
 * lock request and lock check while checkJpaBackupInProgress returns true. Subclasses supply the
 * connection check, the backup check and the actual work.
 */
package com.id.idlogik.app;

import com.id.shared.app.locks.Locks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractServiceWithJpaAndErrorHandling extends AbstractService {

   protected static final Logger logger = LoggerFactory.getLogger(AbstractServiceWithJpaAndErrorHandling.class);

   /**
    * During a backup this returns false without contacting Locks. If addLockError is set, it
    * records a type-3 error, which getAdequateReturnCodeByErrorDescriptors maps to 2004.
    */
   @Override
   public boolean acquireLockForJpaObject(Task t, Object o, String signature, long timeout, boolean addLockError) {
      if (checkJpaBackupInProgress()) {
         if (addLockError) {
            String lockName = Locks.JPA_KEYGETTER.getKey(o);
            t.addParameterError(new ParameterErrorDescriptor("", lockName, TEXT_LOCK_WAS_NOT_GRANTED, 3));
         }
         return false;
      }
      return super.acquireLockForJpaObject(t, o, signature, timeout, addLockError);
   }

   @Override
   public boolean hasLockForJpaObject(Task t, Object o, boolean addLockError) {
      if (checkJpaBackupInProgress()) {
         if (addLockError) {
            String lockName = Locks.JPA_KEYGETTER.getKey(o);
            t.addParameterError(new ParameterErrorDescriptor("", lockName, TEXT_LOCK_WAS_NOT_GRANTED, 3));
         }
         return false;
      }
      return super.hasLockForJpaObject(t, o, addLockError);
   }

   /**
    * Builds the same JPA key that acquireLockForJpaObject uses, so it returns the signature of
    * whoever currently holds that lock.
    */
   public String getLockSignature(Object o) {
      return Locks.getSignature(Locks.JPA_KEYGETTER.getKey(o));
   }

   public abstract int internCall(IDLOGIK rmi, Task task);

   public abstract int checkJpaConnection();

   public abstract boolean checkJpaBackupInProgress();

   public int call(IDLOGIK rmi, Task task) {
      int result = checkJpaConnection();
      // A nonzero connection result is returned as is, and neither the parameter check nor any
      // hook runs.
      if (result != 0) {
         return result;
      }

      // Check parameter
      if (checkRequiredParameters(task)) {
         try {
            beforeInternCall(rmi, task);
            result = internCall(rmi, task);
         } catch (Exception e) {
            result = 1002;
            StackTraceElement[] stackTrace = e.getStackTrace();

            task.addResultItem(new ResultItem("EXCEPTION" + "|" + e.getClass().getName()));
            for (StackTraceElement element : stackTrace) {
               task.addResultItem(new ResultItem("STACKTRACE" + "|" + element.toString()));
            }

            logger.error("Laufzeitfehler", e);
         } finally {
            // Runs after both success and failure, but only when the parameter check passed.
            afterInternCall(rmi, task);
         }
      } else {
         // Missing required parameters give 2002 without calling any hook.
         result = 2002;
      }

      return result;
   }

   protected void beforeInternCall(IDLOGIK rmi, Task task) {
   }

   protected void afterInternCall(IDLOGIK rmi, Task task) {
   }
}
