/*
 * Inclusive time window held as epoch milliseconds, from 0 to Long.MAX_VALUE by default. The Date
 * views are built lazily and cached, and each setter drops its cached view so it follows the long
 * value.
 */
package com.id.shared;

import java.util.Date;

public class ValidityPeriod
{
   private long from = 0;

   private long thru = Long.MAX_VALUE;

   transient private Date fromDate = null;

   transient private Date thruDate = null;

   public ValidityPeriod()
   {}

   /**
    * getTime is called on both dates, so neither may be null.
    */
   public ValidityPeriod(Date from, Date thru)
   {
      this();
      setFrom(from.getTime());
      setThru(thru.getTime());
   }

   public Date from()
   {
      if (fromDate == null)
      {
         fromDate = new Date(from);
      }
      return fromDate;
   }

   public void setFrom(Date from)
   {
      setFrom(from.getTime());
   }

   public void setFrom(long i)
   {
      from = i;
      fromDate = null;
   }

   public Date thru()
   {
      if (thruDate == null)
      {
         thruDate = new Date(thru);
      }
      return thruDate;
   }

   public void setThru(Date to)
   {
      setThru(to.getTime());
   }

   public void setThru(long i)
   {
      thru = i;
      thruDate = null;
   }

   /**
    * Both ends are inclusive: a date equal to from or thru passes.
    */
   public boolean check(Date aDate)
   {
      long l = aDate.getTime();
      return (from <= l && l <= thru);
   }
   
   @Override
   public String toString()
   {
      return from().toString() + " - " + thru().toString();
   }
}
