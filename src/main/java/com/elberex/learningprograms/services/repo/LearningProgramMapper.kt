package com.elberex.learningprograms.services.repo

/** The learning programs' mapper the profile's interactor holds; it calls none of its members. */
class LearningProgramMapper
