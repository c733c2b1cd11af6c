def generate(instance):
    return instance
