/*
 * Spring Quartz scheduler factory whose construction blocks until the ExcerptCore user store can
 * be read, retrying every ten seconds.
 */
package nl.cyrofen.distributor.service.impl;

import nl.cyrofen.datamining.excerptcore.ExcerptCore;
import nl.cyrofen.datamining.excerptcore.ExcerptCoreException;

import org.apache.log4j.Level;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

public class RDSchedulerFactoryBean extends SchedulerFactoryBean {

    /**
     * Logs under ExcerptDistributorServiceImpl's category name, so it shares one logger with that
     * class.
     */
    private static final org.apache.log4j.Category
        log =
        org.apache.log4j.Category.getInstance( ExcerptDistributorServiceImpl.class.getName() );


	public RDSchedulerFactoryBean(ExcerptCore core) {
        // Sets that shared category to INFO; whichever of this and the service's constructor runs
        // last decides the level.
        log.setLevel(Level.INFO);

        boolean coreReady = false;

        // wait until the user store of the Excerpt Core can be read

        while(! coreReady){
            try{
                // Reading all users is the readiness probe; the loop ends only once it succeeds,
                // with no retry limit, or when the waiting thread is interrupted.
                core.getUserStore().getAllUsers();
                coreReady = true;
            }catch(ExcerptCoreException ex){
                try{
                    Thread.sleep(10000); // 10 sec.
                }catch(InterruptedException ex1){
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException("Interrupted while waiting for the Excerpt Core", ex1);
                }
            }
        }
    }
}
