// Stand-in for Firebase JobDispatcher; not the real library. A job as its builder made it.
package com.firebase.jobdispatcher;

public final class Job {
    final Class<?> service;
    final String tag;
    final JobTrigger trigger;

    private Job(Class<?> service, String tag, JobTrigger trigger) {
        this.service = service;
        this.tag = tag;
        this.trigger = trigger;
    }

    public static final class Builder {
        private Class<?> service;
        private String tag;
        private JobTrigger trigger;

        Builder() {
        }

        public Builder setService(Class<?> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        /** A flag the callers always pass as false; the platform scheduler here does not use it. */
        public Builder b(boolean flag) {
            return this;
        }

        /** A flag the callers pass; the platform scheduler here does not use it. */
        public Builder a(boolean flag) {
            return this;
        }

        /** Builds the job. */
        public Job j() {
            // No field is checked here, so a missing service or tag still gives a Job.
            // JobDispatcher's builder validates instead and throws.
            return new Job(service, tag, trigger);
        }
    }
}
